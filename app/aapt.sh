#!/bin/bash
# aapt.sh AARS_DIR R_GEN_DIR RES_APK FRAMEWORK_RES
# Compiles app res + every exploded AAR's res with aapt v1; writes R.java for the app package,
# cn.com.syrabex.common and every AAR package that has an R.txt, and the resources apk for Robolectric.
set -euo pipefail
AARS=$1; GEN=$2; APK=$3; FW=$4
BASE=$(cd "$(dirname "$0")/.." && pwd)
rm -rf "$GEN"; mkdir -p "$GEN"
SARGS=(); PKGS="cn.com.syrabex.common"
for d in "$AARS"/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then SARGS+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
set -x
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${SARGS[@]}" \
  -I "$FW" \
  -J "$GEN" -F "$APK" \
  --extra-packages "$PKGS"
