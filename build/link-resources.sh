#!/usr/bin/env bash
# Puts the AARs' classes on the class path and links every library's res/ with the app's through
# Debian's aapt2 against Debian's framework-res.apk, writing R for the app and each library package,
# the linked resources (target/resources.ap_) and the Robolectric config that loads them.
set -euo pipefail
BASE=$(cd "$(dirname "$0")/.." && pwd)
T="$BASE/target"
AAPT2=$(command -v aapt2 || ls /usr/lib/android-sdk/build-tools/*/aapt2 | head -n 1)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar-x" "$T/res-flat" "$T/generated-sources/r" "$T/classes" "$T/test-config/com/android/tools"
libs=() pkgs=""
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar-x/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && (cd "$T/classes" && unzip -q -o "$jar")
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      "$AAPT2" compile --dir "$dir/res" -o "$T/res-flat/$name.zip"
    fi
  fi
  [ -f "$T/res-flat/$name.zip" ] && libs+=(-R "$T/res-flat/$name.zip")
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)
  pkgs="$pkgs:$pkg"
done
rm -f "$T/res-flat/app.zip"
"$AAPT2" compile --dir "$BASE/src/main/res" -o "$T/res-flat/app.zip"
"$AAPT2" link -o "$T/resources.ap_" -I "$FRAMEWORK" --manifest "$BASE/src/main/AndroidManifest.xml" \
  "${libs[@]}" -R "$T/res-flat/app.zip" --auto-add-overlay \
  --java "$T/generated-sources/r" --extra-packages "${pkgs#:}"
cat > "$T/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_custom_package=com.hd.deebplayer
PROPS
