#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes the resource APK and R classes with
# Debian's aapt. Called by Maven (antrun) with the target folder and framework-res.apk.
set -euo pipefail
target="$1"
framework="$2"
base="$(cd "$(dirname "$0")" && pwd)"
work="$target/aar-res"
rm -rf "$work" "$target/generated-sources/r"
mkdir -p "$work" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

unpack_classes() { # aar, destination
    local tmp
    tmp="$(mktemp -d)"
    unzip -q -o "$1" classes.jar -d "$tmp" 2>/dev/null || true
    if [ -f "$tmp/classes.jar" ]; then
        unzip -q -o "$tmp/classes.jar" -d "$2" -x 'META-INF/*'
    fi
    rm -rf "$tmp"
}

res_dirs=()
packages=(com.privatia.freight com.huawei.face.demo)
for aar in "$target"/aars/*.aar; do
    unpack_classes "$aar" "$target/classes"
    name="$(basename "$aar" .aar)"
    unzip -q -o "$aar" 'res/*' AndroidManifest.xml -d "$work/$name" 2>/dev/null || true
    if [ -d "$work/$name/res" ] && [ -n "$(ls -A "$work/$name/res")" ]; then
        # Debian's aapt rejects the <id name=".."/> shorthand
        find "$work/$name/res" -name '*.xml' -path '*/values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res_dirs+=(-S "$work/$name/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/$name/AndroidManifest.xml" | head -n 1)")
    fi
done
for aar in "$target"/test-aars/*.aar; do
    [ -f "$aar" ] && unpack_classes "$aar" "$target/test-classes"
done

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_dirs[@]}" \
    -I "$framework" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.apk"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.pelmelix.zy.wccyr.xiangyuzhiyun
PROPS
