#!/usr/bin/env bash
# Unpacks the support library AARs, puts their classes in the output folder, and links all
# resources with Debian's aapt: R.java for the app and each library package, and resources.ap_
# for Robolectric. Called by pom.xml in generate-sources: android-res.sh TARGET GEN
set -e
target=$1; gen=$2
res=""; pkgs=""
mkdir -p "$target/classes" "$gen"
for aar in "$target"/aars/*.aar; do
  d=${aar%.aar}
  rm -rf "$d"; mkdir -p "$d"
  (cd "$d" && jar xf "$aar")
  [ -f "$d/classes.jar" ] && (cd "$target/classes" && jar xf "$d/classes.jar")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
rm -rf "$target/classes/META-INF"
aapt package -f -m -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res $res -A src/main/assets \
  --auto-add-overlay --extra-packages "${pkgs#:}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.kernal.smartvision.thocr
PROPS
