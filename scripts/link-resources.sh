#!/usr/bin/env bash
# Links the app's resources together with the libraries' (from their AARs) using Debian's aapt 1.
# Writes the libraries' R classes, the resource apk that Robolectric loads, and puts each AAR's
# classes on the class path. Called by Maven: link-resources.sh <build dir> <framework-res.apk>
set -euo pipefail
out=$1 framework=$2
res=$out/aar-res gen=$out/generated-sources/aapt
rm -rf "$res" "$gen" "$out/aar-unpacked"
mkdir -p "$res" "$gen" "$out/classes"
args=() pkgs=()
for aar in "$out"/aar/*.aar; do
    name=$(basename "$aar" .aar) dir=$out/aar-unpacked/$name
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out/classes"
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
    cp -r "$dir/res" "$res/$name"
    # The libraries' resources were written for aapt2; aapt 1 reads them after three rewrites.
    find "$res/$name" -name '*.xml' -exec sed -i -E \
        -e 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' \
        -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' {} +
    find "$res/$name" -path '*/layout*' -name '*.xml' -exec sed -i 's|"@id/|"@+id/|g' {} +
    args+=(-S "$res/$name")
    pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
    -I "$framework" -J "$gen" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$out/resources.ap_"
# The app's own R is the committed R.java.
rm -f "$gen/com/example/scaleoneapp/R.java"
