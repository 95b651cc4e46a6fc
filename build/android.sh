#!/usr/bin/env bash
# Android part of the Maven build (called by maven-antrun-plugin in generate-sources):
# unpacks the AARs onto the class path, makes R and the resource apk with aapt, writes Robolectric's
# test_config.properties, and builds the mp3lame JNI library.
set -euo pipefail
FRAMEWORK="$1"
T=target
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r $T/native

unpack() { # $1 = AAR folder, $2 = classes folder
    for a in $T/$1/*.aar; do
        [ -e "$a" ] || continue
        d=$T/aar/$(basename "$a" .aar)
        if [ ! -d "$d" ]; then
            unzip -qo "$a" -d "$d"
        fi
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -e "$j" ]; then unzip -qo "$j" -d "$2" -x 'META-INF/*' >/dev/null || [ $? = 11 ]; fi
        done
    done
}
unpack aar-main $T/classes
unpack aar-test $T/test-classes

# R for the app and every library that has resources, in one aapt call so the ids match
args=(); pkgs=()
for d in $T/aar/*/; do
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        args+=(-S "$d/res")
        pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    -S src/main/res "${args[@]}" ${extra:+--extra-packages "$extra"} \
    -J $T/generated-sources/r -F $T/resources.ap_

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.lantano.chat
PROPS

# the voice recorder's MP3 encoder (SimpleLame) against Debian's libmp3lame
if [ -d src/main/jni ]; then
    jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
    gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" src/main/jni/*.c -lmp3lame -o $T/native/libmp3lame.so
fi
