#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes on the class path
# (target/classes) and runs Debian's aapt over the app's and the AARs' resources: R.java with
# final ids in target/generated-sources/aapt, and target/aapt/resources.ap_ for Robolectric.
set -euo pipefail
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar-unpacked $T/classes $T/aapt/r $T/generated-sources/aapt
RES=(-S src/main/res)
PKGS=()
for aar in $T/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar-unpacked/$name
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes
        for jar in "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes
        done
        # aapt 1 does not know aapt2's <id name="x"/>.
        for f in "$dir"/res/values*/*.xml; do
            [ -f "$f" ] && sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' "$f"
        done
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        RES+=(-S "$dir/res")
        PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

# Debian's framework-res (API 29) lacks android:attr/lStar, which androidx.core names.
EXTRA=()
if ! aapt dump resources $FW 2>/dev/null | grep 'android:attr/lStar:' >/dev/null; then
    X=$T/aapt/framework-extra
    if [ ! -f $X.apk ]; then
        mkdir -p $X/res/values
        echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > $X/AndroidManifest.xml
        echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > $X/res/values/attrs.xml
        aapt package -f -x -M $X/AndroidManifest.xml -S $X/res -F $X.apk
    fi
    EXTRA=(-I $X.apk)
fi

IFS=: ; EXTRA_PKGS="${PKGS[*]}"; unset IFS
rm -f $T/aapt/resources.ap_
if ! aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" \
    -I $FW "${EXTRA[@]}" --extra-packages "$EXTRA_PKGS" \
    -J $T/aapt/r -F $T/aapt/resources.ap_ > $T/aapt/log 2>&1; then
    grep -v 'ResTable_typeSpec entry count inconsistent' $T/aapt/log; echo "aapt failed"; exit 1
fi
# Copy only changed R files, so javac does not rebuild everything each time.
(cd $T/aapt/r && find . -name R.java) | while read -r f; do
    mkdir -p "$(dirname "$T/generated-sources/aapt/$f")"
    cmp -s "$T/aapt/r/$f" "$T/generated-sources/aapt/$f" || cp "$T/aapt/r/$f" "$T/generated-sources/aapt/$f"
done
