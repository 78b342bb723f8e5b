#!/bin/sh
# Unpacks the AARs that maven-dependency-plugin copied into $1/aar (classes into $1/classes, res kept beside),
# then runs Debian's aapt once to write R (app, com.norvonix.common and each AAR's package) and the resource package.
set -e
out="$1"
mkdir -p "$out/classes" "$out/generated-sources/r"
resdirs=""
packages="com.norvonix.common"
for aar in "$out"/aar/*.aar; do
    dir="${aar%.aar}"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
    fi
    if [ -f "$dir/classes.jar" ]; then
        (cd "$out/classes" && jar xf "$dir/classes.jar")
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls "$dir/res")" ]; then
        resdirs="$resdirs -S $dir/res"
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        packages="$packages:$pkg"
    fi
done
rm -rf "$out/classes/META-INF"
aapt package -f -m --auto-add-overlay -J "$out/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets \
    $resdirs -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_" --extra-packages "$packages"
