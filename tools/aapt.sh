#!/usr/bin/env bash
# Builds the Android part that Maven cannot: R for the app and every library package (one set of ids), the
# resource apk that Robolectric reads, the AAR classes and their libs/ jars on the class paths, and Robolectric's test_config.properties.
# Called by the pom in generate-sources, after the AARs are copied to target/aars.
set -euo pipefail
target=$1
base=$(cd "$target/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/generated-sources/r" "$target/classes" "$target/test-classes/com/android/tools"

# androidx.test's monitor is Robolectric's: its classes go to the tests only.
for file in "$target"/aars-test/*.aar; do
    unzip -qo -d "$target/aar-test" "$file" classes.jar && unzip -qo -d "$target/test-classes" "$target/aar-test/classes.jar"
done

res_args=() packages=()
for file in "$target"/aars/*.aar; do
    aar="$target/aar/$(basename "$file" .aar)"
    mkdir -p "$aar" && unzip -qo -d "$aar" "$file"
    [ -f "$aar/classes.jar" ] && unzip -qo -d "$target/classes" "$aar/classes.jar"
    # An AAR's own libraries (emoji2 keeps its flatbuffer classes in libs/repackaged.jar).
    for jar in "$aar"/libs/*.jar; do [ -f "$jar" ] && unzip -qo -d "$target/classes" "$jar"; done
    [ -d "$aar/res" ] && res_args+=(-S "$aar/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -I "$framework" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" \
    --extra-packages "$extra"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.dravera.globussmarthouse
PROPS
