#!/bin/sh
# Unpacks the AARs that Maven copied into target/, puts their classes on the class paths, compiles
# the resources with aapt into R sources and a resource apk, and tells Robolectric where they are.
set -e
t=target
rm -rf $t/aar
mkdir -p $t/aar $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=""
pkgs=""
for a in $t/test-aars/*.aar; do
    name=$(basename "$a" .aar)
    d=$t/aar/$name
    unzip -qo "$a" -d "$d"
    out=$t/classes
    [ -f "$t/aars/$name.aar" ] || out=$t/test-classes
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$out" -x 'META-INF/*'
    done
    [ "$out" = $t/classes ] || continue
    [ -d "$d/res" ] && res="$res -S $d/res"
    [ -s "$d/R.txt" ] && pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
    -F $t/resources.ap_ --extra-packages "${pkgs#:}"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
    "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" com.zenderen.tenthousandnature \
    > $t/test-classes/com/android/tools/test_config.properties
