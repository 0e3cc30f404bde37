#!/usr/bin/env bash
# Prepares an Android app for a plain-Maven + Robolectric build:
#  1. explodes every AAR Maven resolved (lists written by dependency:build-classpath),
#  2. puts each AAR's classes.jar (+ libs/*.jar) into target/classes (main AARs)
#     or target/test-classes (test-only AARs, e.g. androidx.test:monitor),
#  3. runs Debian's aapt over the app res + every AAR res, writing R.java for the app
#     package and every library package, and a binary resource apk for Robolectric.
set -euo pipefail
BASEDIR=$1
TARGET=$2
AAPT=${AAPT:-aapt}
# What aapt links against (-I): Debian's framework-res.apk (API 29) by default, or, when
# FRAMEWORK_DIR names a folder holding AndroidManifest.xml + resources.arsc unpacked from
# org.robolectric:android-all:14-*, an apk made from those two files (API 34: has android:lStar).
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
if [ -n "${FRAMEWORK_DIR:-}" ]; then
  FRAMEWORK_RES=$TARGET/aapt/framework.apk
  mkdir -p "$TARGET/aapt"
  if [ ! -f "$FRAMEWORK_RES" ]; then
    jar --create --no-manifest --file "$FRAMEWORK_RES" -C "$FRAMEWORK_DIR" AndroidManifest.xml -C "$FRAMEWORK_DIR" resources.arsc
  fi
fi
AARDIR=$TARGET/aar
GEN=$TARGET/generated-sources/r
APKDIR=$TARGET/aapt
mkdir -p "$AARDIR/exploded" "$GEN" "$APKDIR" "$TARGET/classes" "$TARGET/test-classes"

command -v "$AAPT" >/dev/null || { echo "android-prep: $AAPT not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-prep: $FRAMEWORK_RES missing (apt-get install android-framework-res)" >&2; exit 1; }

split() { { tr ':' '\n' < "$1"; echo; } | sed '/^$/d'; }
explode() { # $1 = aar path -> prints exploded dir
  local aar=$1 d
  d="$AARDIR/exploded/$(printf '%s' "$aar" | md5sum | cut -c1-8)-$(basename "$aar" .aar)"
  if [ ! -f "$d/.done" ] || [ "$aar" -nt "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    # aapt (v1) does not know the <id name="x"/> shorthand that newer AARs use
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec \
        sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g; s#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' {} +
    fi
    touch "$d/.done"
  fi
  printf '%s\n' "$d"
}
unpack_classes() { # $1 = exploded dir, $2 = destination classes dir
  local j
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$2"
  done
  return 0
}

APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASEDIR/src/main/AndroidManifest.xml" | head -1)
RES_ARGS=(-S "$BASEDIR/src/main/res")
ASSET_ARGS=()
[ -d "$BASEDIR/src/main/assets" ] && ASSET_ARGS+=(-A "$BASEDIR/src/main/assets")
PKGS=()
declare -A MAIN_AARS=()

# main (compile+runtime scope) AARs, in Maven's resolution order: dependents before dependencies,
# which is also aapt's -S precedence order (first wins).
while read -r aar; do
  MAIN_AARS[$aar]=1
  d=$(explode "$aar")
  unpack_classes "$d" "$TARGET/classes"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  has_res=0
  case "$aar" in */material-*.aar) continue ;; esac # classes only: aapt 1 cannot read its res
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); has_res=1; fi
  if [ -s "$d/R.txt" ]; then has_res=1; fi
  if [ -d "$d/assets" ] && [ -n "$(ls -A "$d/assets")" ]; then ASSET_ARGS+=(-A "$d/assets"); fi
  if [ $has_res = 1 ] && [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ]; then PKGS+=("$pkg"); fi
done < <(split "$AARDIR/main.txt")

# test-only AARs (androidx.test:monitor, espresso-idling-resource from Robolectric): classes only
while read -r aar; do
  [ -n "${MAIN_AARS[$aar]:-}" ] && continue
  d=$(explode "$aar")
  unpack_classes "$d" "$TARGET/test-classes"
done < <(split "$AARDIR/all.txt")

EXTRA=$(printf '%s\n' "${PKGS[@]}" | awk 'NF && !seen[$0]++' | paste -sd: -)
rm -rf "$GEN"; mkdir -p "$GEN"
set -x
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK_RES" \
  "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  ${EXTRA:+--extra-packages "$EXTRA"} \
  -J "$GEN" \
  -F "$APKDIR/resources.ap_"
