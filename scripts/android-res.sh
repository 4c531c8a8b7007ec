#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources (after maven-dependency-plugin copied every
# AAR of the project, all scopes, into target/aars).
#  1. unpacks each AAR: classes.jar (+ libs/*.jar) into target/classes, res/ + manifest into target/aar/<name>/
#  2. runs Debian's aapt (aapt 1) over app res + all AAR res -> R.java (app + --extra-packages) and resources.ap_
#  3. writes com/android/tools/test_config.properties for Robolectric (binary resources mode)
set -euo pipefail
BASE="${1:?basedir}"
T="$BASE/target"
AARS="$T/aars"
X="$T/aar"
GEN="$T/generated-sources/r"
CLASSES="$T/classes"
TCP="$T/test-classes/com/android/tools"
FRAMEWORK="${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
APP_PKG_EXTRA="${APP_EXTRA_PACKAGES:-com.solrinix.genesis_core}"

command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$X" "$GEN"
mkdir -p "$X" "$GEN" "$CLASSES" "$TCP"

resdirs=()
pkgs=()
# material before appcompat before the rest, so overlay precedence resembles AGP's (dependents win)
for aar in $(ls "$AARS"/*.aar | awk '{p=3} /\/material-[0-9]/{p=1} /\/appcompat-[0-9]/{p=2} {print p" "$0}' | sort | cut -d" " -f2); do
  name="$(basename "$aar" .aar)"
  d="$X/$name"
  mkdir -p "$d"
  unzip -q -o "$aar" -d "$d" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' 2>/dev/null || true
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && { unzip -q -o "$j" -d "$CLASSES" -x 'META-INF/*' || [ $? -eq 11 ]; }  # 11 = nothing matched -x
  done
  if [ -s "$d/R.txt" ] || [ -d "$d/res" ]; then
    pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    [ -n "$pkg" ] && [ -s "$d/R.txt" ] && pkgs+=("$pkg")
  fi
  [ -d "$d/res" ] && resdirs+=(-S "$d/res")
done

# make AAR resources digestible for aapt 1 (rewrites target/aar/*/res in place)
aardirs=(); for ((i=1; i<${#resdirs[@]}; i+=2)); do aardirs+=("${resdirs[i]}"); done
[ ${#aardirs[@]} -gt 0 ] && python3 "$BASE/scripts/aapt1-compat.py" "$FRAMEWORK" "${aardirs[@]}"

extra="$(printf '%s\n' "$APP_PKG_EXTRA" "${pkgs[@]}" | sort -u | paste -sd: -)"
assets=()
[ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")

set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  -S "$BASE/src/main/res" "${resdirs[@]}" "${assets[@]}" \
  --extra-packages "$extra" \
  -J "$GEN" \
  -F "$T/resources.ap_"
set +x

cat > "$TCP/test_config.properties" <<EOF
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASE/src/main/AndroidManifest.xml" | head -1)
EOF
echo "android-res: $(ls "$AARS"/*.aar | wc -l) AARs, R for: $extra"
