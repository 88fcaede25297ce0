#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AARs that the dependency plugin
# copied into target/aars, puts their classes into target/classes where javac and the tests see
# them, and runs aapt over the app's res, assets (with the webjar files the dependency plugin
# unpacked into target/webjar-assets) and manifest and every AAR's res. aapt writes
# the R sources (target/generated-sources/r) and target/resources.ap_, which Robolectric loads.
set -euo pipefail
target=$1
framework=$2
root=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$target/classes" "$target/generated-sources/r"
res=(-S "$root/src/main/res")
packages=()
for aar in "$target"/aars/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    if [ -f "$dir/classes.jar" ]; then
        (cd "$target/classes" && jar xf "$dir/classes.jar")
    fi
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
# The app's assets and those unpacked from webjars (Leaflet) go to aapt as one folder.
rm -rf "$target/assets" && mkdir -p "$target/assets"
for dir in "$root/src/main/assets" "$target/webjar-assets"; do
    if [ -d "$dir" ]; then cp -R "$dir/." "$target/assets/"; fi
done
assets=(-A "$target/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
    -I "$framework" -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.ap_"
