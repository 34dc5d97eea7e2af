#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that it copied to target/aars, puts their
# classes into target/classes and runs Debian's aapt over the app's resources and theirs, which
# gives R.java for each package and target/resources.ap_ for Robolectric.
set -eu
t=$PWD/target
mkdir -p "$t/classes" "$t/generated-sources/r"
res=(-S src/main/res)
packages=()
for d in "$t"/aars/*/; do
    (cd "$d" && jar xf ./*.aar)
    for j in "$d"classes.jar "$d"libs/*.jar; do
        if [ -f "$j" ]; then (cd "$t/classes" && jar xf "$j"); fi
    done
    if [ -d "$d"res ]; then
        # aapt 1 can't read the <id name="x"/> shorthand.
        find "$d"res -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "${d}res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
