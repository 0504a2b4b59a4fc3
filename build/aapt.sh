# Makes R.java and the resource package from src/main/res and the support AARs (Debian's aapt); R.java goes to each AAR's package and to each R package the app's code imports.
set -e
T=$(mkdir -p ${1:-target} && cd ${1:-target} && pwd); G=$T/generated-sources/r; mkdir -p $T/r $G $T/classes $T/test-classes/com/android/tools
RES=""; PK=""
for a in $T/aar/*.aar; do d=${a%.aar}; [ -d $d ] || unzip -qo $a -d $d; done
for d in $T/aar/*/; do
  [ -f $d/classes.jar ] && (cd $T/classes && unzip -qo $d/classes.jar)
  for j in $d/libs/*.jar; do [ -f "$j" ] && (cd $T/classes && unzip -qo $j); done
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then RES="$RES -S $d/res"; PK="$PK $(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"; fi
done
for a in $T/aar-test/*.aar; do [ -f $T/aar/${a##*/} ] || (cd $T/test-classes && unzip -p $a classes.jar > /tmp/$$.jar && unzip -qo /tmp/$$.jar && rm /tmp/$$.jar); done
aapt package -f --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/r -F $T/resources.ap_
AP=$(grep -rhoE '^import [A-Za-z0-9_.]+\.R;' src/main/java | sed 's/^import \(.*\)\.R;/\1/' | sort -u)
for p in com.renlaria.android $AP $PK; do mkdir -p $G/${p//.//}; sed "s/^package .*;/package $p;/" $T/r/R.java > $G/${p//.//}/R.java; done
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$(cd $T && pwd)/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $T/test-classes/com/android/tools/test_config.properties
