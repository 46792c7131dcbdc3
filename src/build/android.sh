#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): unpacks the AARs that Maven copied to
# target/aar-files, puts their classes on the class path (androidx.test's on the test class path
# only), links the Android resources with Debian's aapt into R classes and target/resources.ap_,
# and writes the test_config.properties through which Robolectric finds them.
set -euo pipefail
base=$1
target=$2
mkdir -p "$target/aars" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res=(-S "$base/src/main/res")
pkgs=(com.quavetia.actionbar.nav com.aliyun.demo com.aliyun.demo.editor com.aliyun.vodplayer.demo)
for aar in "$target"/aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aars/$name"
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    case "$name" in
        androidx.test*) unzip -q -o "$dir/classes.jar" -d "$target/test-classes"; continue ;;
        *) unzip -q -o "$dir/classes.jar" -d "$target/classes" ;;
    esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
    fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
    --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" -F "$target/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
    "$base/src/main/AndroidManifest.xml" "$target/resources.ap_" com.caldavex.quan_one.activity \
    > "$target/test-classes/com/android/tools/test_config.properties"
