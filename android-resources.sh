#!/usr/bin/env bash
# Called by Maven (generate-sources) with the build folder. Maven puts no AAR on a class path, so
# this unpacks the AARs that copy-dependencies left in target/aar, puts their classes on the class
# path (main AARs into target/classes, test-only ones into target/test-classes), and makes R and
# the resource package target/resources.ap_ with Debian's aapt (v1, framework API 29).
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")" && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_args=()
packages=()
for kind in main test; do
    classes=$target/classes
    [ "$kind" = test ] && classes=$target/test-classes
    for aar in "$target/aar/$kind"/*/*.aar; do
        [ -f "$aar" ] || continue
        dir=${aar%.aar}
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            # unzip exits 1 on a warning, such as an empty jar
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$classes" || [ $? -eq 1 ]; fi
        done
        [ "$kind" = main ] || continue
        if [ -d "$dir/res" ]; then
            # aapt v1 rejects some newer resource forms; rewrite them to ones it reads.
            find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
                -e 's/<id name=/<item type="id" name=/g' \
                -e 's/(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"/\1/g' \
                -e 's/<attr format="[^"]*" (name="android:)/<attr \1/g' {} +
            find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's/="@id\//="@+id\//g' {} +
            res_args+=(-S "$dir/res")
        fi
        package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
        [ -n "$package" ] && packages+=("$package")
    done
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --min-sdk-version 21 --target-sdk-version 29 \
    -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"
# Robolectric reads the manifest, the resource package and the R package from here.
config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=cyroto.realsantaclausvideocall.chatwithsantaclaus
PROPS
