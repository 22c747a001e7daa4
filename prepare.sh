#!/bin/bash -e
# Unpacks the AARs into classes, builds the resource apk (R.java's ids pinned) for Robolectric.
cd target; mkdir -p gen res/values classes/com/android/tools; m=../src/main
A=(compose.{animation:animation{,-core},foundation:foundation{,-layout},material:material-ripple,runtime:runtime{,-retain,-saveable},ui:ui{,-geometry,-graphics,-text,-unit,-util,-test,-test-junit4}}-android:1.11.4
 compose.material3:material3-android:1.4.0 activity:activity{,-compose}:1.12.0 arch.core:core-runtime:2.2.0 core:core{,-ktx}:1.16.0 core:core-viewtree:1.0.0
 customview:customview-poolingcontainer:1.0.0 emoji2:emoji2:1.4.0 lifecycle:lifecycle-{runtime{,-compose},viewmodel{,-compose,-savedstate}}-android:2.10.0
 navigation3:navigation3-{runtime,ui}-android:1.1.4 navigationevent:navigationevent{,-compose}-android:1.1.2 savedstate:savedstate{,-compose}-android:1.4.0
 tracing:tracing:1.2.0 test:core:1.5.0 test:monitor:1.8.0 test.ext:junit:1.1.5 test.espresso:espresso-{core:3.5.0,idling-resource:3.7.0})
{ echo '<project><modelVersion>4.0.0</modelVersion><groupId>a</groupId><artifactId>a</artifactId><version>1</version><build><plugins><plugin><artifactId>maven-dependency-plugin</artifactId><version>3.8.1</version><configuration><artifactItems>'
  printf '<artifactItem><groupId>androidx.%s</groupId><artifactId>%s</artifactId><version>%s</version><type>aar</type></artifactItem>' ${A[@]//:/ }
  echo '</artifactItems></configuration></plugin></plugins></build></project>'; } > aar.xml
mvn -q -f aar.xml dependency:copy -DoutputDirectory=aar
for a in aar/*.aar; do unzip -qo $a -d ${a%.aar}; done
for j in aar/*/{classes,libs/*}.jar; do unzip -qo $j -d classes; done
sed -i 's/<id name=/<item type="id" name=/;/android:lStar/d' aar/*/res/values/values.xml
{ echo '<resources>'; sed -n 's/.*<\([a-z]*\) name="\([^"]*\)".*/\1 \2/p' $m/res/values/*.xml | awk 'NR==FNR{if(/ class /)c=$5;else i[c$4]=$6+0;next}
 {n=$2;gsub(/\./,"_",n)}c=i[$1n]{print "<public type=\""$1"\" name=\""$2"\" id=\""c"\"/>"}' $m/java/com/dorvaza/R.java -; echo '</resources>'; } > res/values/public.xml
aapt package -f -m --auto-add-overlay -M $m/AndroidManifest.xml -S $m/res -S res $(printf ' -S %s' aar/*/res) -I /usr/share/android-framework-res/framework-res.apk \
 -F app.apk -J gen --custom-package androidx.core --extra-packages $(grep -hPo 'package="\K[^"]+' aar/*/AndroidManifest.xml | paste -sd:)
javac -d classes $(find gen -name R.java)
printf "android_resource_apk=$PWD/app.apk\nandroid_merged_manifest=$PWD/$m/AndroidManifest.xml" > classes/com/android/tools/test_config.properties
