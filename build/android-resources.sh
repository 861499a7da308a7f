#!/usr/bin/env bash
# Maven's generate-sources step: unpacks the AARs that copy-dependencies left in target/aar (their
# classes into target/classes), runs Debian's aapt over the app's and the AARs' resources to write
# R.java and target/resources.ap_, and tells Robolectric where the manifest and resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar-x" "$t/generated-sources/r"
mkdir -p "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=() packages=()
for aar in "$t"/aar/*.aar; do
  x="$t/aar-x/$(basename "$aar" .aar)"
  mkdir -p "$x" && unzip -q -o "$aar" -d "$x"
  [ -f "$x/classes.jar" ] && unzip -q -o "$x/classes.jar" -d "$t/classes" -x 'META-INF/*'
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
    { grep -rl '<id name' "$x/res" || true; } | xargs -r sed -i -E 's#<id name="([^"]*)"[^/]*/>#<item name="\1" type="id"/>#g'
    res+=(-S "$x/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  -F "$t/resources.ap_" --extra-packages "$extra"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.common.withdrawpage
PROPS
