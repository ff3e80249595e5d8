#!/usr/bin/env bash
# Run by the pom in generate-sources: puts the classes of every AAR on the class path (target/classes),
# makes R for the app and every AAR package with Debian's aapt, takes CirclePageIndicator from the
# ViewPagerIndicator apklib, and writes Robolectric's com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/aar $T/generated-sources/r $T/generated-sources/vpi/com/viewpagerindicator

res_args=(-S src/main/res)
packages=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes -x 'META-INF/*'
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes -x 'META-INF/*'; done
    # aapt v1 does not read <id name="x"/>
    [ -d "$dir/res/values" ] && sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' "$dir"/res/values/*.xml
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

# ViewPagerIndicator: the two classes the app uses, moved to androidx, and its resources
vpi=$T/aar/viewpagerindicator
if [ ! -d "$vpi" ]; then
  mkdir -p "$vpi"
  unzip -q -o $T/aars/library-*.apklib -d "$vpi"
fi
for f in CirclePageIndicator PageIndicator; do
  sed -e 's/android\.support\.v4\.view\.ViewPager/androidx.viewpager.widget.ViewPager/g' \
      -e 's/android\.support\.v4\.view\.PagerAdapter/androidx.viewpager.widget.PagerAdapter/g' \
      -e 's/android\.support\.v4\.view\.MotionEventCompat/androidx.core.view.MotionEventCompat/g' \
      -e 's/android\.support\.v4\.view\.ViewConfigurationCompat/androidx.core.view.ViewConfigurationCompat/g' \
      "$vpi/src/com/viewpagerindicator/$f.java" > $T/generated-sources/vpi/com/viewpagerindicator/$f.java
done
res_args+=(-S "$vpi/res")
packages+=(com.viewpagerindicator)

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  "${res_args[@]}" -I $FRAMEWORK --extra-packages "$extra" \
  -J $T/generated-sources/r -F $T/resources.apk

mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$T/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=garremex.com.movistarsixseconds
EOF
