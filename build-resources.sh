#!/usr/bin/env bash
# Run by Maven in generate-sources, after the dependency plugin has copied the AARs to target/aars:
# unpacks each AAR's classes (and libs/*.jar) into target/classes, androidx.test's into
# target/test-classes; aapt then makes R for the app and every AAR package, and the resources apk,
# which Robolectric finds through test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
target=$PWD/target
rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res=(-S src/main/res)
packages=()
for aar in $(find "$target/aars" -name '*.aar' | sort); do
    dir=$target/aar/${aar#"$target/aars/"}
    dir=${dir%.aar}
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    case "$aar" in */androidx/test/*) dest=$target/test-classes ;; *) dest=$target/classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$dest"; fi
    done
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    # Their attrs repeat those of support 28.0.0; their packages still get R.
    case "$aar" in */androidx/core/core/*|*/androidx/coordinatorlayout/*) continue ;; esac
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then res+=(-S "$dir/res"); fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f --auto-add-overlay -m -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml \
    "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
    -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.dalmevan.android.healthy.chronometer
PROPERTIES
