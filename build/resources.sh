#!/usr/bin/env bash
# Maven puts no AAR on a class path: this unpacks each AAR's classes into the build, links the
# app's res with every AAR's res through Debian's aapt (R.java for the app and the AARs' packages),
# and writes the config through which Robolectric finds the manifest and the resource APK.
set -euo pipefail
out=$1
cd "$(dirname "$0")/.."
rm -rf "$out/aar" "$out/generated-sources/r"
mkdir -p "$out/aar" "$out/classes" "$out/generated-sources/r" "$out/res-gen/raw" "$out/robolectric-config/com/android/tools"
# OpenCV's Haar cascades come from Debian's opencv-data
cp /usr/share/opencv4/haarcascades/haarcascade_{frontalface_default,upperbody}.xml "$out/res-gen/raw/"
res=(-S src/main/res -S "$out/res-gen")
pkgs=com.welrifen.vivcam:com.welrifen.wentracker:dji.midware
for aar in "$out"/aars/*/*.aar; do
  d="$out/aar/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$out/classes"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt 1 takes ids in values only as <item type="id">
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$d/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$pkg" ]; then pkgs="$pkgs:$pkg"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$pkgs"
cat > "$out/robolectric-config/com/android/tools/test_config.properties" <<CONF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.welrifen.vivider
CONF
