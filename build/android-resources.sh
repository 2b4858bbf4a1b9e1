#!/usr/bin/env bash
# Unpacks the AAR dependencies, merges their classes into one jar for javac and the tests, and runs
# aapt once to make R (for the app and every AAR package) and the resources apk Robolectric reads.
set -euo pipefail
root=$(pwd)
t=target
rm -rf "$t/aar-x" "$t/aar-lib" "$t/gen" "$t/aar-classes"
mkdir -p "$t/aar-x" "$t/aar-lib" "$t/gen" "$t/aar-classes" "$t/test-classes/com/android/tools"
res_args=()
packages=()
for aar in "$t"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$t/aar-x/$name"
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$t/aar-classes"; fi
  done
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [ -d "$dir/res" ] && packages+=("$pkg")
done
rm -rf "$t/aar-classes/META-INF"
(cd "$t/aar-classes" && jar cf "$root/$t/aar-lib/aar-classes.jar" .)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J "$t/gen" \
  --extra-packages "$extra" -F "$t/resources.ap_"
# aapt writes a Manifest.java for declared permissions; the app keeps its own.
find "$t/gen" -name Manifest.java -delete
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$t/resources.ap_
android_custom_package=com.melvedor.thinkapps.irctc
PROPS
