#!/usr/bin/env bash
# Fetches the Android libraries (android-libs.txt, each without its dependencies), unpacks them and
# compiles all resources with aapt into target/app.apk, the R classes and one jar of library code.
set -e
shopt -s nullglob
cd "$(dirname "$0")"
[ -d node_modules/@capacitor/android ] || npm ci
CAP=node_modules/@capacitor/android/capacitor/src/main
L=target/libs
if [ ! -d $L ]; then
  mkdir -p $L
  { echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>libs</artifactId><version>1</version>'
    echo '<build><plugins><plugin><artifactId>maven-dependency-plugin</artifactId><version>3.8.1</version><configuration><outputDirectory>libs</outputDirectory><artifactItems>'
    awk -F: '{print "<artifactItem><groupId>"$1"</groupId><artifactId>"$2"</artifactId><version>"$3"</version><type>"$4"</type></artifactItem>"}' android-libs.txt
    echo '</artifactItems></configuration></plugin></plugins></build></project>'; } > target/libs.xml
  mvn -q -B -f target/libs.xml dependency:copy
fi
A=target/aar
if [ ! -f target/libs.jar ]; then
  rm -rf $A target/lib-classes; mkdir -p $A target/lib-classes
  for f in $L/*.aar; do
    d=$A/$(basename $f .aar); unzip -qo $f -d $d
    for j in $d/classes.jar $d/libs/*.jar; do unzip -qo $j -d target/lib-classes; done
    [ -d $d/res ] || continue
    rm -rf $d/res/values-v3[1-9]* $d/res/values-v[4-9]*
    find $d/res -name '*.xml' | xargs -r sed -i -e 's/<id name=/<item type="id" name=/' -e '/android:lStar/d'
  done
  for j in $L/*.jar; do unzip -qo $j -d target/lib-classes; done
  jar cf target/libs.jar -C target/lib-classes .
fi
rm -rf target/assets target/gen; mkdir -p target/assets target/gen
cp -r $CAP/assets/. src/main/assets/. target/assets
S=(-S src/main/res -S $CAP/res) P=com.getcapacitor.android
for d in $A/*; do
  [ -d $d/res ] && S+=(-S $d/res)
  P+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${S[@]}" -A target/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages $P -F target/app.apk -J target/gen
# the first commit's R classes of these two packages stand in src/main/java
rm target/gen/com/jalnerio/crew/R.java target/gen/androidx/coordinatorlayout/R.java
