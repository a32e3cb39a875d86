#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes into target/classes, and links
# src/main/res with each AAR's res/ through Debian's aapt2 (../shared/ANDROID-BUILD.md). Writes R.java
# for the app and each library package, the resource apk, and the test_config.properties through
# which Robolectric finds them. Usage: link-resources.sh <target dir>
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
flat=$target/flat
gen=$target/generated-sources/r
config=$target/test-config/com/android/tools
mkdir -p "$flat" "$config" "$target/classes" "$target/aars"
rm -rf "$gen"
# aapt2 reads android-all 14's framework table, zipped stored.
if [ ! -f "$target/framework.zip" ]; then
  rm -rf "$target/framework"
  unzip -q "$target"/aar/android-all-14-*.jar resources.arsc AndroidManifest.xml -d "$target/framework"
  (cd "$target/framework" && zip -q -0 ../framework.zip resources.arsc AndroidManifest.xml)
fi
libs=()
packages=()
for file in "$target"/aar/*.aar; do
  name=$(basename "$file" .aar)
  aar=$target/aars/$name
  if [ ! -d "$aar" ]; then
    unzip -q "$file" -d "$aar"
    # work-testing and androidx.test's monitor are for the tests alone: the first joins the test
    # classes, surefire adds the second's classes.jar.
    if [ "${name#work-testing-}" != "$name" ]; then
      mkdir -p "$target/test-classes" && unzip -qo "$aar/classes.jar" -d "$target/test-classes"
    elif [ "${name#monitor-}" = "$name" ]; then
      for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/classes"; fi
      done
    fi
  fi
  packages+=("$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  if [ -d "$aar/res" ]; then
    [ -f "$flat/$name.zip" ] || aapt2 compile --dir "$aar/res" -o "$flat/$name.zip"
    libs+=(-R "$flat/$name.zip")
  fi
done
aapt2 compile --dir "$base/src/main/res" -o "$flat/app.zip"
aapt2 link -I "$target/framework.zip" --manifest "$base/src/main/AndroidManifest.xml" --auto-add-overlay \
  "${libs[@]}" -R "$flat/app.zip" --java "$gen" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -o "$target/resources.apk"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.valdelix.economiaemail\n' \
  "$base/src/main/AndroidManifest.xml" "$target/resources.apk" > "$config/test_config.properties"
