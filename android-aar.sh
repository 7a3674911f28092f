#!/bin/bash
# Run by Maven before compiling: unpacks the AARs that it copied to target/aar (their classes into
# target/classes, on both class paths) and has aapt make the R classes and target/resources.ap_.
set -e
cd "$(dirname "$0")"
for aar in target/aar/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    unzip -qo "$dir/classes.jar" -d target/classes
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -J target/generated-sources/r \
    -M src/main/AndroidManifest.xml -S src/main/res -S target/aar/appcompat-v7-25.3.1/res \
    --extra-packages android.support.v7.appcompat \
    -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
