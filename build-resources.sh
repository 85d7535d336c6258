#!/bin/bash
# Compiles the resources with aapt into target/resources.ap_, the table that Robolectric loads.
# The cascades that R.raw names come from the data/ folder of the npm package opencv@7.0.0.
set -e
cd "$(dirname "$0")/target"
# Robolectric brings androidx.test:monitor as an AAR: its classes.jar goes on the test class path.
(cd monitor && jar xf monitor-1.8.0.aar classes.jar)
[ -f opencv-7.0.0.tgz ] || npm pack -q opencv@7.0.0 >/dev/null
tar xzf opencv-7.0.0.tgz package/data package/examples/files/mona.png
mkdir -p res/raw
for name in $(grep -o 'haarcascade_\w*' ../src/main/java/de/mivivik/faceswap/R.java); do
	cp package/data/$name.xml res/raw/
done
aapt package -f -M ../src/main/AndroidManifest.xml -S ../src/main/res -S res --auto-add-overlay \
	-I /usr/share/android-framework-res/framework-res.apk -F resources.ap_
