#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) after
# dependency:copy-dependencies has copied every AAR into target/aar/{main,test}.
#  1. unzips each AAR into target/aar/x/<name>/
#  2. puts classes.jar (+ libs/*.jar) contents of compile-scope AARs into target/classes,
#     of test-only AARs (androidx.test:monitor, ...) into target/test-classes
#  3. runs aapt v1: R.java (app + library packages) -> target/generated-sources/r,
#     binary resources apk -> target/android/resources.ap_ (for Robolectric)
set -euo pipefail
T=${1:-target}
MANIFEST=src/main/AndroidManifest.xml
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
NO_R_PACKAGES=" androidx.cardview "   # hand-written R in src/main/java
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

# up to date: nothing under res/, assets/, the manifest or the pom changed since the last run
if [ -f "$T/android/resources.ap_" ] && [ -z "$(find src/main/res src/main/assets "$MANIFEST" pom.xml -newer "$T/android/resources.ap_" 2>/dev/null)" ]; then
  exit 0
fi
rm -rf "$T/aar/x" "$T/generated-sources/r" "$T/android"
mkdir -p "$T/aar/x" "$T/generated-sources/r" "$T/android" "$T/classes" "$T/test-classes"
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)

RES_ARGS=() ; EXTRA=()
for scope in main test; do
  [ -d "$T/aar/$scope" ] || continue
  for aar in "$T"/aar/$scope/*.aar; do
    name=$(basename "$aar" .aar)
    [ -d "$T/aar/x/$name" ] && continue            # test list also contains the main AARs
    d="$T/aar/x/$name"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    out="$T/classes"; [ $scope = test ] && out="$T/test-classes"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$out"
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    # a library needs its own R only if it has resources (non-empty R.txt)
    if [ -s "$d/R.txt" ] && [[ "$NO_R_PACKAGES" != *" $pkg "* ]] && [ "$pkg" != "$APP_PKG" ]; then
      EXTRA+=("$pkg")
    fi
  done
done
ASSETS=src/main/assets; mkdir -p "$T/android/assets"; [ -d "$ASSETS" ] && cp -r "$ASSETS"/. "$T/android/assets/"
# aapt v1 does not know the res/navigation type (aapt2-only): copy the app res,
# move navigation/*.xml to xml/ and rewrite @navigation/ references to @xml/
APP_RES="$T/android/res"; rm -rf "$APP_RES"; cp -r src/main/res "$APP_RES"
if [ -d "$APP_RES/navigation" ]; then
  mkdir -p "$APP_RES/xml"
  for f in "$APP_RES"/navigation/*.xml; do
    sed -i 's#"@id/#"@+id/#g' "$f"     # aapt v1 compiles xml/ before menu/: forward @id refs fail
    mv "$f" "$APP_RES/xml/"
  done
  rmdir "$APP_RES/navigation"
  grep -rl '@navigation/' "$APP_RES" | xargs -r sed -i 's#@navigation/#@xml/#g'
fi
EXTRA_CSV=$(printf '%s\n' "${EXTRA[@]}" | sort -u | paste -sd: -)
set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -S "$APP_RES" "${RES_ARGS[@]}" \
  -I "$FRAMEWORK" -A "$T/android/assets" \
  -J "$T/generated-sources/r" --extra-packages "$EXTRA_CSV" \
  -F "$T/android/resources.ap_"
set +x
