#!/usr/bin/env bash
# Builds R (for the app package and every package in tools/r-packages.txt) and the resources apk
# that Robolectric loads, with Debian's aapt v1 against framework-res, from src/main/res and the
# resources of every AAR listed in target/aars-main.txt. The manifest's package is the installed
# application id (com.ai.bfly); the app's R class stays com.ai.fly.R (--custom-package).
set -euo pipefail
main="$1"; target="$2"; root="$(cd "$(dirname "$0")/.." && pwd)"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/aar" "$target/generated-sources/r" "$target/classes/com/android/tools"
clean() { # markup of newer AAR builds that aapt v1 rejects
  find "$1" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e \
    's{<id name="([^"]*)"\s*/>}{<item type="id" name="$1"/>}g; s{(<attr name="android:[^"]*")\s+format="[^"]*"}{$1}g; s{<attr format="[^"]*" (name="android:[^"]*")}{<attr $1}g'
  find "$1" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r perl -pi -e 's{"\@id/}{"\@+id/}g'
}
rm -rf "$target/app-res"; cp -r "$main/res" "$target/app-res"; clean "$target/app-res"
res_args=(-S "$target/app-res")
extra=$(grep -v '^$' "$root/tools/r-packages.txt" | tr '\n' ':')
for aar in $(tr ':' ' ' < "$target/aars-main.txt"); do
  dir="$target/aar/$(basename "$aar" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"; unzip -qo "$aar" 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
    [ -d "$dir/res" ] && clean "$dir/res"
  fi
  if [ -d "$dir/res" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && extra="$extra$pkg:"
  fi
done
assets=()
[ -d "$main/assets" ] && assets=(-A "$main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$main/AndroidManifest.xml" "${res_args[@]}" "${assets[@]}" -I "$framework" \
  -J "$target/generated-sources/r" --custom-package com.ai.fly --extra-packages "${extra%:}" -F "$target/resources.ap_"
find "$target/generated-sources/r" -name R.java -print0 | xargs -0 perl -0777 -pi -e 's{/\*.*?\*/}{}gs'
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(cd "$main" && pwd)/AndroidManifest.xml
android_resource_apk=$(cd "$target" && pwd)/resources.ap_
android_custom_package=com.ai.fly
PROPS
