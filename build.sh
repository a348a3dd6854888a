#!/bin/bash
# Run by Maven in generate-sources, after the AARs are copied into target/aars: unpacks them, puts
# their classes on the class path (target/classes), makes R and the resource package (target/app.ap_) with
# Debian's aapt, merges the assets with the ffmpeg stand-in, and builds the photo filters' native
# library stand-in.
set -e
t=target
mkdir -p $t/classes $t/generated-sources/r $t/assets $t/native
for aar in $t/aars/*.aar; do
    rm -rf "${aar%.aar}" && unzip -qo "$aar" -d "${aar%.aar}"
done
for jar in $t/aars/*/classes.jar $t/aars/*/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $t/classes
done
res=()
for dir in $t/aars/*/res; do res+=(-S "$dir"); done
packages=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $t/aars/*/AndroidManifest.xml | paste -sd:)
cp -r src/main/assets/. $t/assets/
cp stubs/ffmpeg $t/assets/ffmpeg
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -A $t/assets -J $t/generated-sources/r \
    --extra-packages "$packages" -F $t/app.ap_
gcc -shared -fPIC -o $t/native/libNativeImageProcessor.so stubs/NativeImageProcessor.c
