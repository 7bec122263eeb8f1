#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar-files, mends the two things aapt v1 rejects,
# and makes R for the app, com.rendara and every library package with one aapt call.
set -e
T=target
rm -rf $T/aar && mkdir -p $T/aar $T/generated-sources/r
RES=() PKGS=com.rendara A=()
[ -d src/main/assets ] && A=(-A src/main/assets)
for f in $T/aar-files/*.aar; do
  d=$T/aar/$(basename "$f" .aar)
  mkdir -p "$d" && (cd "$d" && unzip -qo "$OLDPWD/$f")
  if [ -d "$d/res" ]; then
    sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g; s#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' "$d"/res/values*/*.xml 2>/dev/null || true
    RES+=(-S "$d/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && PKGS="$PKGS:$p"
done
aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  "${A[@]}" -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "$PKGS" -F $T/resources.ap_
