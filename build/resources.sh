#!/bin/bash
# Build step run by Maven (exec-maven-plugin) after the AARs are copied to target/aars: puts each
# AAR's classes on the class path (target/classes) and links its resources with the app's, using
# Debian's aapt2 and framework-res.apk, into target/resources.apk and R.java.
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar $T/flat
mkdir -p $T/aar $T/flat $T/classes $T/generated-sources/r
libs=() packages=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  unzip -qo "$aar" -d $dir
  [ -f $dir/classes.jar ] && unzip -qo $dir/classes.jar -d $T/classes
  if [ -n "$(ls $dir/res 2>/dev/null)" ]; then
    aapt2 compile --dir $dir/res -o $T/flat/$name.zip
    libs+=(-R $T/flat/$name.zip)
    packages+=($(grep -o 'package="[^"]*"' $dir/AndroidManifest.xml | head -1 | cut -d'"' -f2))
  fi
done
aapt2 compile --dir src/main/res -o $T/flat/app.zip
aapt2 link -I /usr/share/android-framework-res/framework-res.apk --manifest src/main/AndroidManifest.xml \
  -A src/main/assets --auto-add-overlay "${libs[@]}" $T/flat/app.zip \
  --java $T/generated-sources/r --extra-packages "$(IFS=:; echo "${packages[*]}")" -o $T/resources.apk
