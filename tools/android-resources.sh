#!/usr/bin/env bash
# Unpacks the .aar libraries that Maven copied into target/aar (it puts no .aar on a classpath)
# and runs Debian's aapt: R.java for the app and each library, and the resource apk Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar-res $t/generated-sources/r
mkdir -p $t/classes $t/test-classes $t/aar-res $t/generated-sources/r
res=(-S src/main/res)
packages=()
for aar in $t/aar/all/*.aar; do
    name=$(basename "$aar" .aar)
    out=$t/test-classes
    [ -f "$t/aar/main/$name.aar" ] && out=$t/classes
    dir=$t/aar-res/$name
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    [ -s "$dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/generated-sources/r -F $t/resources.ap_ "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
# copy-dependencies never deletes, and two versions of one library make aapt fail
rm -rf $t/aar
