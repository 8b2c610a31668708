#!/usr/bin/env bash
set -e
command -v aapt || { apt-get update && apt-get install -y aapt ivy; }
npm install
java -jar /usr/share/java/ivy.jar -warn -ivy ivy.xml -retrieve 'target/[type]/[artifact]-[revision].[ext]'
cap=node_modules/@capacitor/android/capacitor/src/main
mkdir -p target/{aars,gen,classes/com/android/tools}
res=() packages=com.getcapacitor.android
for aar in target/aar/*.aar; do
  dir=target/aars/$(basename $aar .aar) && unzip -qo $aar -d $dir
  [ -d $dir/res ] || continue
  find $dir/res -name values.xml -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
  res+=(-S $dir/res) && packages+=:$(grep -Po 'package="\K[^"]*' $dir/AndroidManifest.xml)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S $cap/res ${res[@]} -A src/main/assets \
  -A $cap/assets -I target/jar/android-all-*.jar -J target/gen --extra-packages $packages -F target/app.apk
rm target/gen/app/taldarix/merchant/R.java
classpath=$(ls target/jar/*.jar target/bundle/*.jar target/aars/*/classes.jar target/aars/*/libs/*.jar | tr '\n' :)
javac -d target/classes -cp $classpath $(find src/main/java src/test/java $cap/java target/gen -name '*.java')
echo android_resource_apk=$PWD/target/app.apk > target/classes/com/android/tools/test_config.properties
java -cp target/classes:$classpath org.junit.runner.JUnitCore app.taldarix.merchant.MainActivityTest
