#!/usr/bin/env bash
# Android build steps that Maven has no plugin for here: unpacks the AARs that Maven copied to
# target/aars (their classes go to target/classes), makes R for the app and every AAR package and
# the resource APK with Debian's aapt, makes the AIDL Java with Debian's aidl, and points
# Robolectric at the APK and the manifest. Usage: android-build.sh TARGET_DIR GENERATED_DIR
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target=$1
gen=$2
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/aar" "$target/classes" "$gen"

res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar/$name"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir"
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes"
        for lib in "$dir"/libs/*.jar; do
            [ -f "$lib" ] && unzip -qo "$lib" -d "$target/classes"
        done
    fi
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
    -I "$framework" -J "$gen" -F "$target/resources.ap_" \
    ${extra:+--extra-packages "$extra"}

aidl_root="$root/src/main/aidl"
if [ -d "$aidl_root" ]; then
    find "$aidl_root" -name '*.aidl' | while read -r f; do
        grep -q '^parcelable' "$f" || aidl --lang=java -I"$aidl_root" -o "$gen" "$f"
    done
fi

config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.free.musicfm.music.player
PROPS
