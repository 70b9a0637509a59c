#!/usr/bin/env bash
# Unpacks the AndroidX AARs into target/classes (main) and target/test-classes (test-only),
# then runs Debian's aapt to make R.java and the resource APK that Robolectric reads.
# Usage: android-prepare.sh TARGET_DIR MANIFEST RES_DIR FRAMEWORK_RES_APK
set -euo pipefail
target=$1; manifest=$2; res=$3; framework=$4
mkdir -p "$target/aar" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

explode() { # list-file classes-dir
    local list=$1 out=$2 stamp="$2/META-INF/exploded-aars.txt"
    [ -f "$list" ] || return 0
    if [ -f "$stamp" ] && cmp -s "$list" "$stamp"; then return 0; fi
    tr ':' '\n' < "$list" | while read -r aar; do
        [ -n "$aar" ] || continue
        name=$(basename "$aar" .aar)
        dir="$target/aar/$name"
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        fi
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
        done
    done
    mkdir -p "$out/META-INF" && cp "$list" "$stamp"
}
explode "$target/aar-main.txt" "$target/classes"
explode "$target/aar-test.txt" "$target/test-classes"

apk="$target/resources.ap_"
assets="$(dirname "$res")/assets"  # packaged too: GlobalConfig reads its build config and switches there
if [ -f "$apk" ] && [ -z "$(find "$res" "$assets" "$manifest" "$target/aar-main.txt" -newer "$apk" 2>/dev/null | head -1)" ] \
        && { [ ! -d "$assets" ] || unzip -l "$apk" | grep " assets/" >/dev/null; }; then
    exit 0
fi
args=(-S "$res"); pkgs=()
[ -d "$assets" ] && args+=(-A "$assets")
for aar in $(tr ':' '\n' < "$target/aar-main.txt"); do
    dir="$target/aar/$(basename "$aar" .aar)"
    [ -d "$dir/res" ] && args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
rm -rf "$target/generated-sources/r" && mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$manifest" -I "$framework" "${args[@]}" \
    ${extra:+--extra-packages "$extra"} -J "$target/generated-sources/r" -F "$apk"
