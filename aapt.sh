#!/bin/bash
# Android build step for Maven: puts each unpacked AAR's classes.jar into target/classes, runs
# Debian's aapt over the app's and the AARs' resources (writing R for every package and the
# resource APK), and tells Robolectric where that APK and the manifest are.
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")" && pwd)"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/aar-res" "$target/test-classes/com/android/tools"

args=()
packages=()
for file in "$target"/aars/*.aar; do
    name="$(basename "$file" .aar)"
    aar="$target/aars/$name"
    rm -rf "$aar" && mkdir -p "$aar" && (cd "$aar" && unzip -qo "$file")
    [ -f "$aar/classes.jar" ] && (cd "$target/classes" && unzip -qo "$aar/classes.jar")
    [ -f "$aar/AndroidManifest.xml" ] || continue
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        # This aapt rejects <id name=".."/> in values files.
        rm -rf "$target/aar-res/$name" && cp -r "$aar/res" "$target/aar-res/$name"
        find "$target/aar-res/$name" -path '*values*' -name '*.xml' \
            -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
        args+=(-S "$target/aar-res/$name")
    fi
done

extra="$(IFS=:; echo "${packages[*]}")"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
    "${args[@]}" -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$extra"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=kr.fendenex.radon_frd
EOF
