#!/usr/bin/env bash
# Runs in generate-sources (exec-maven-plugin), right after dependency:copy-dependencies
# copied every AAR of the dependency tree to target/aar/*.aar.
#   $1 project dir   $2 target dir   $3 framework-res.apk (Debian, API 29)
# Produces: AAR classes in target/classes, R.java files in target/generated-sources/r,
#           resource apk target/resources.ap_, JNI lib target/native/libbitmapMask.so
set -euo pipefail
BASE=$1; TARGET=$2; FRAMEWORK=$3
AAR=$TARGET/aar            # input: *.aar copied by maven-dependency-plugin
UNP=$TARGET/aar-unpacked   # output: one folder per AAR
# consume the copies, so AARs of an earlier dependency set never linger
trap 'rm -rf "$AAR"' EXIT

rm -rf "$UNP"; mkdir -p "$UNP" "$TARGET/classes"
for a in "$AAR"/*.aar; do
  d=$UNP/$(basename "${a%.aar}"); mkdir -p "$d"
  unzip -qo "$a" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' -d "$d" 2>/dev/null || true
  # AAR classes -> target/classes: on the compile and the test class path
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$TARGET/classes" -x 'META-INF/*' 2>/dev/null || true
  done
done

# aapt v1 rejects aapt2's <id name="x"/> shorthand (savedstate, lifecycle-*): rewrite it
grep -rlZ '<id name=' "$UNP"/*/res/values* 2>/dev/null \
  | xargs -0 -r sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' || true

# app res first (wins), each AAR's res as an overlay; R.java for the app package and,
# via --extra-packages, for every AAR package that has resources
RES=(-S "$BASE/src/main/res"); PKGS=()
for d in "$UNP"/*/; do
  [ -d "$d/res" ] || continue
  RES+=(-S "$d/res")
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
mkdir -p "$TARGET/generated-sources/r"
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" -I "$FRAMEWORK" "${RES[@]}" "${ASSETS[@]}" \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -J "$TARGET/generated-sources/r" -F "$TARGET/resources.ap_"

# JNI: src/main/c/*.c -> target/native/libbitmapMask.so
if compgen -G "$BASE/src/main/c/*.c" > /dev/null; then
  JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
  mkdir -p "$TARGET/native"
  gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" \
      -o "$TARGET/native/libbitmapMask.so" "$BASE"/src/main/c/*.c
fi
