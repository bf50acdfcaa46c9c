#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into <target>/aar: their classes.jar into
# <target>/classes, their res beside them; then links the app's res with theirs through Debian's aapt,
# which writes R for the app and for every AAR package, and the resource table <target>/app.ap_.
# Usage: android-res.sh <target dir> <R sources dir>
set -euo pipefail
target=$1
rdir=$2
root=$(cd "$(dirname "$0")/.." && pwd)
unpacked=$target/aar-unpacked
mkdir -p "$target/classes" "$rdir"
stamp=$target/aar-unpacked.stamp
if [ ! -f "$stamp" ] || [ -n "$(find "$target/aar" -newer "$stamp" -name '*.aar' 2>/dev/null)" ]; then
  rm -rf "$unpacked"
  mkdir -p "$unpacked"
  for aar in "$target"/aar/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$unpacked/$name
    mkdir -p "$dir"
    unzip -q -o "$aar" 'classes.jar' 'AndroidManifest.xml' 'res/*' -d "$dir" 2>/dev/null || true
    if [ -f "$dir/classes.jar" ]; then
      unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d "$target/classes"
    fi
    # Debian's aapt reads an older resource dialect than these AARs are written in.
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
        -e '/android:lStar/d' {} +
      find "$dir/res" -path '*/color*' -name '*.xml' -exec sed -i -E 's# android:lStar="[^"]*"##g' {} +
      find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
    fi
  done
  touch "$stamp"
fi
args=()
packages=()
for dir in "$unpacked"/*/; do
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  args+=(-S "$dir/res")
  packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]:-}")
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" "${args[@]}" \
  ${extra:+--extra-packages "$extra"} \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$rdir" -F "$target/app.ap_"
# android:lStar (API 31) is unknown to that framework-res, so core's ColorStateListItem lost it above;
# core and appcompat still read its index: it points at core's own lStar attribute.
find "$rdir" -name R.java -exec sed -i -E \
  's/^(\s*)public static (final )?int ColorStateListItem_lStar\s*=\s*([0-9]+);/&\n\1public static \2int ColorStateListItem_android_lStar = \3;/' {} +
