#!/bin/bash
# Does for the Android libraries what Maven does not: puts each AAR's classes on the class path
# (unpacked into target/classes), packages the app's and the libraries' resources with Debian's
# aapt (R.java for the app and each library package, and target/resources.apk), and tells
# Robolectric where the packaged resources and the manifest are.
set -e
cd "$(dirname "$0")/.."
T=${1:-target}
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
for a in $T/aars/*.aar $T/test-aars/*.aar; do
    d=$T/aar/$(basename "$a" .aar)
    [ -d "$d" ] || unzip -qo "$a" -d "$d"
done
mkdir -p $T/test-aar/monitor
cp $T/aar/monitor-*/classes.jar $T/test-aar/monitor/classes.jar
res=()
pkgs=()
for d in $T/aar/*/; do
    case "$d" in */monitor-*) continue;; esac
    if [ ! -f "$d.unpacked" ]; then
        for j in "$d"classes.jar "$d"libs/*.jar; do
            [ -f "$j" ] && unzip -qo "$j" -d $T/classes
        done
        touch "$d.unpacked"
    fi
    [ -d "${d}res" ] && res+=(-S "${d}res")
    pkg=$(grep -o 'package="[^"]*"' "${d}AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && pkgs+=("$pkg")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $T/resources.apk
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(cd $T && pwd)/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=bradafen.lawyerpro
PROPS
