#!/bin/bash
# Unpacks the Android libraries (AARs and the viewpagerindicator apklib) that Maven copied to
# target/aars, puts their classes on the class path and links all resources with aapt into R
# sources and the resource package Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r" "$T/generated-sources/apklib"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/generated-sources/apklib"

res_dirs=(-S src/main/res)
packages=()
for lib in "$T"/aars/*; do
    name=$(basename "$lib")
    dir="$T/aar/${name%.*}"
    unzip -qo "$lib" -d "$dir"
    case "$name" in
        androidx.test.*) out="$T/test-classes" ;;
        *) out="$T/classes" ;;
    esac
    if [[ "$name" == *.apklib ]]; then
        # The app uses CirclePageIndicator alone; the other indicators don't build against API 35.
        mkdir -p "$T/generated-sources/apklib/com/viewpagerindicator"
        cp "$dir"/src/com/viewpagerindicator/{CirclePageIndicator,PageIndicator}.java \
            "$T/generated-sources/apklib/com/viewpagerindicator/"
    else
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
        done
    fi
    [ -d "$dir/res" ] && res_dirs+=(-S "$dir/res")
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    packages+=("$pkg")
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_dirs[@]}" \
    -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
    --extra-packages "$extra"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.selnovia.colordatingnew
EOF
