#!/bin/bash
# Unpacks the AARs that Maven copied into target/aar, puts their classes on the class path (in
# target/classes), and links the app's resources with those of the unpacked AARs (target/aar/*/res) using Debian's aapt:
# writes the R classes of the app and of every library package, the resource APK, and the
# test_config.properties through which Robolectric finds them.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
out=$root/target
framework=/usr/share/android-framework-res/framework-res.apk
res_args=(-S src/main/res)
packages=()
mkdir -p "$out/classes"
for file in "$out"/aar/*.aar; do
  aar=${file%.aar}
  if [ "$file" -nt "$aar/.unpacked" ]; then
    rm -rf "$aar" && { unzip -qo "$file" classes.jar AndroidManifest.xml 'res/*' -d "$aar" 2>/dev/null || [ $? = 11 ]; }
    # aapt 1 knows ids only as <item type="id">
    [ -d "$aar/res" ] && find "$aar/res" -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)" */>|<item type="id" name="\1"/>|g' {} +
    unzip -qo "$aar/classes.jar" -x 'META-INF/*' -d "$out/classes" 2>/dev/null && touch "$aar/.unpacked"
  fi
  [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ] && res_args+=(-S "$aar/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")
rm -rf "$out/generated-sources/r"
mkdir -p "$out/generated-sources/r" "$out/generated-test-resources/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res_args[@]}" -A src/main/assets \
  -I "$framework" --extra-packages "$extra" \
  -J "$out/generated-sources/r" -F "$out/app.ap_"
cat > "$out/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_resources=$root/src/main/res
android_merged_assets=$root/src/main/assets
android_resource_apk=$out/app.ap_
android_custom_package=ai.chat.open.chatbot.assistant
PROPS
