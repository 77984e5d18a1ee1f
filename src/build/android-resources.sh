#!/usr/bin/env bash
# Android build step for a plain Maven build (run by maven-antrun-plugin in generate-sources):
#  1. unzips each AAR copied by maven-dependency-plugin:copy into target/aar/<name>/ and puts its
#     classes.jar (and libs/*.jar) into target/classes (test-only AARs: into target/test-classes),
#  2. links the app's resources with the AARs' resources using Debian's aapt
#     (package aapt 1:10.0.0+r36) against framework-res.apk (package android-framework-res, API 29):
#     R.java for the app package, for every library that has symbols, and for EXTRA_R_PACKAGES,
#     all from one merged table (same ids), plus resources.ap_ for Robolectric's binary resources.
#
# usage: android-resources.sh BUILD_DIR SRC_MAIN FRAMEWORK_RES EXTRA_R_PACKAGES
#   BUILD_DIR         ${project.build.directory}; reads aars/*.aar and aars-test/*.aar
#   SRC_MAIN          folder with AndroidManifest.xml, res/ and (optional) assets/
#   FRAMEWORK_RES     /usr/share/android-framework-res/framework-res.apk
#   EXTRA_R_PACKAGES  ':'-separated packages that get an R class too (same ids as the app's R)
# writes:
#   BUILD_DIR/generated-sources/r/**/R.java   (a source root, added by build-helper)
#   BUILD_DIR/android/resources.ap_           (binary manifest, resources.arsc, res/, assets/)
#   BUILD_DIR/android/AndroidManifest.xml     (copy of the app manifest)
#   BUILD_DIR/android/R.txt                   (all symbols and ids)
set -euo pipefail
shopt -s nullglob
exec </dev/null   # never read stdin (the interactive launcher may run in the same mvn call)

BUILD=$1 SRC_MAIN=$2 FRAMEWORK_RES=$3 EXTRA_R_PACKAGES=${4:-}

for tool in aapt unzip; do
  command -v $tool >/dev/null || { echo "$tool not found: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES not found: apt-get install -y android-framework-res" >&2; exit 1; }

AARS=$BUILD/aars TEST_AARS=$BUILD/aars-test
UNPACKED=$BUILD/aar R_DIR=$BUILD/generated-sources/r OUT=$BUILD/android
CLASSES=$BUILD/classes TEST_CLASSES=$BUILD/test-classes
rm -rf "$UNPACKED" "$R_DIR" "$OUT"
mkdir -p "$UNPACKED" "$R_DIR" "$OUT" "$CLASSES" "$TEST_CLASSES"

# 1. AAR classes
unpack() {  # unpack AAR_FILE CLASSES_DIR
  local aar=$1 dest=$UNPACKED/$(basename "$1" .aar)
  unzip -qo "$aar" -d "$dest"
  [ -f "$dest/classes.jar" ] && unzip -qo "$dest/classes.jar" -d "$2"
  for j in "$dest"/libs/*.jar; do unzip -qo "$j" -d "$2"; done
  rm -f "$2/META-INF/MANIFEST.MF"
}
for aar in "$AARS"/*.aar; do unpack "$aar" "$CLASSES"; done
for aar in "$TEST_AARS"/*.aar; do unpack "$aar" "$TEST_CLASSES"; done

# 2. resources
# aapt 1 rejects a few things that aapt2-era AARs contain; rewrite them to the aapt 1 spelling.
fix_res() {
  local res=$1
  # resource qualifiers for API >= 30 cannot link against an API 29 framework-res: drop them
  find "$res" -mindepth 1 -maxdepth 1 -type d -regextype posix-extended \
       -regex '.*-v(3[0-9]|[4-9][0-9])(-.*)?$' -exec rm -rf {} +
  find "$res" -path '*/values*' -name '*.xml' -exec sed -i -E \
       -e 's/<id name="([^"]*)"[[:space:]]*\/>/<item type="id" name="\1"\/>/g' \
       -e 's/<dimen name="([^"]*)">([-0-9.]+%p?)<\/dimen>/<item name="\1" type="dimen">\2<\/item>/g' \
       -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' {} +
  # forward references to ids that are declared further down the same file
  find "$res" \( -path '*/layout*' -o -path '*/xml*' \) -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
}

# The app's res/ comes first: with several -S, aapt takes the first match (left to right).
# It is linked from a patched copy too (aapt 1 also rejects forward @id/ references in layouts).
S_ARGS=()
if [ -d "$SRC_MAIN/res" ]; then
  cp -r "$SRC_MAIN/res" "$OUT/app-res"
  fix_res "$OUT/app-res"
  S_ARGS+=(-S "$OUT/app-res")
fi
PACKAGES=()
for aar in "$AARS"/*.aar; do
  dir=$UNPACKED/$(basename "$aar" .aar)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    fix_res "$dir/res"
    S_ARGS+=(-S "$dir/res")
  fi
  # an R class is only needed for a library that has symbols (R.txt not empty)
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && PACKAGES+=("$pkg")
  fi
done
[ -n "$EXTRA_R_PACKAGES" ] && PACKAGES+=("$EXTRA_R_PACKAGES")
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")

A_ARGS=()
[ -d "$SRC_MAIN/assets" ] && A_ARGS+=(-A "$SRC_MAIN/assets")

echo "aapt package -f -m --auto-add-overlay -M $SRC_MAIN/AndroidManifest.xml -I $FRAMEWORK_RES ${S_ARGS[*]} ${A_ARGS[*]} --extra-packages $EXTRA -J $R_DIR --output-text-symbols $OUT -F $OUT/resources.ap_" > "$OUT/aapt-command.txt"
aapt package -f -m --auto-add-overlay \
  -M "$SRC_MAIN/AndroidManifest.xml" \
  -I "$FRAMEWORK_RES" \
  "${S_ARGS[@]}" "${A_ARGS[@]}" \
  --extra-packages "$EXTRA" \
  -J "$R_DIR" \
  --output-text-symbols "$OUT" \
  -F "$OUT/resources.ap_"
cp "$SRC_MAIN/AndroidManifest.xml" "$OUT/AndroidManifest.xml"
echo "android-resources: $(ls "$AARS"/*.aar | wc -l) AARs, $(find "$R_DIR" -name R.java | wc -l) R classes, resources.ap_ $(stat -c %s "$OUT/resources.ap_") bytes"
