#!/bin/sh
# aapt-gen.sh MANIFEST APP_RES AARS_DIR FRAMEWORK OUT_DIR [EXTRA_PACKAGES]
# Links the app's resources together with every AAR's res/ (Debian's aapt, v1) into
#   OUT_DIR/resources.ap_      binary resources + manifest, for Robolectric (binary resources mode)
#   OUT_DIR/r/**/R.java        R of the app package and of every AAR package that has an R.txt,
#                              all with the ids of that one resource table
#   OUT_DIR/test-config/com/android/tools/test_config.properties   read by Robolectric
# FRAMEWORK: the framework-res.apk to link against (Debian's android-framework-res).
set -e
MANIFEST=$1 APP_RES=$2 AARS=$3 FRAMEWORK=$4 OUT=$5 EXTRA=$6
rm -rf "$OUT/r" "$OUT/lib-res"; mkdir -p "$OUT/r" "$OUT/lib-res" "$OUT/test-config/com/android/tools"
RES_ARGS="-S $APP_RES"; PKGS="$EXTRA"
for d in "$AARS"/*; do
  # the old support library parts serve only their classes: their resources clash with androidx core's
  case "$(basename "$d")" in com.android.support_*) continue ;; esac
  if [ -d "$d/res" ]; then
    # aapt v1 predates the <id name="x"/> shorthand that AARs now use: rewrite to <item type="id">
    cp -r "$d/res" "$OUT/lib-res/$(basename "$d")"
    find "$OUT/lib-res/$(basename "$d")" -path '*/values*' -name '*.xml' -exec \
      sed -i -E -e 's#<id name="([^"]*)"[[:space:]]*/>#<item name="\1" type="id"/>#g' -e '/android:lStar/d' {} +
    RES_ARGS="$RES_ARGS -S $OUT/lib-res/$(basename "$d")"
  fi
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    PKGS="$PKGS${PKGS:+:}$p"
  fi
done
# app res first: with several -S the first one wins, --auto-add-overlay adds the libraries' own resources
ASSETS=$(dirname "$APP_RES")/assets; ASSET_ARGS=""; [ -d "$ASSETS" ] && ASSET_ARGS="-A $ASSETS"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" $RES_ARGS $ASSET_ARGS -I "$FRAMEWORK" \
  -J "$OUT/r" --extra-packages "$PKGS" \
  -F "$OUT/resources.ap_"
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -n1)
cat > "$OUT/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(cd "$(dirname "$MANIFEST")" && pwd)/$(basename "$MANIFEST")
android_resource_apk=$(cd "$OUT" && pwd)/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "aapt-gen: $(find "$OUT/r" -name R.java | wc -l) R classes, $(echo "$RES_ARGS" | wc -w) -S args"
