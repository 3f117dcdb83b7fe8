#!/usr/bin/env bash
# Unpacks the support library AARs that Maven copied to target/aars: their classes.jar goes into
# target/classes (test-only AARs into target/test-classes), their res/ to aapt, which writes R for
# the app and each library package, and the resource package that Robolectric reads.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target="${1:-$base/target}"
framework_res=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

unpack() { # aar-dir, classes output
  local dir="$1" out="$2"
  mkdir -p "$out"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$out" && jar xf "$jar" && rm -rf META-INF)
  done
  return 0
}

res_args=() packages=()
for kind in aars test-aars; do
  [ -d "$target/$kind" ] || continue
  for aar in "$target/$kind"/*.aar; do
    dir="${aar%.aar}"
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
      if [ "$kind" = aars ]; then unpack "$dir" "$target/classes"; else unpack "$dir" "$target/test-classes"; fi
    fi
    [ "$kind" = aars ] || continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      res_args+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
    fi
  done
done

gen="$target/generated-sources/r"
mkdir -p "$gen" "$target/test-classes/com/android/tools"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I "$framework_res" -J "$gen" --extra-packages "$extra" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.cyviren.travelbrochures
PROPS
