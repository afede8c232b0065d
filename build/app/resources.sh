#!/bin/bash
# resources.sh TOP TARGET: Debian's aapt makes the R classes of the app and of every library, and
# the .ap_ that Robolectric reads, from src/main/res, stubs/res and each AAR's res/ (made readable
# for aapt v1 by fixres.sh), then writes Robolectric's test_config.properties.
set -e
top=$(cd "$1" && pwd); t=$2
here=$(cd "$(dirname "$0")" && pwd)
aars=$top/build/libs/target/aars
# dependents first
libs="BaseRecyclerViewAdapterHelper-3.0.14 qmui-2.0.1 material-1.4.0 jiaozivideoplayer-7.7.0
 databinding-adapters-9.0.0 databinding-runtime-9.0.0 core-splashscreen-1.0.0 constraintlayout-2.1.0
 viewpager2-1.0.0 appcompat-1.3.1 appcompat-resources-1.3.1 fragment-1.3.6 activity-1.2.4
 recyclerview-1.2.1 swiperefreshlayout-1.1.0 coordinatorlayout-1.1.0 transition-1.2.0 cardview-1.0.0
 lifecycle-runtime-ktx-2.6.1 lifecycle-viewmodel-savedstate-2.6.1 lifecycle-viewmodel-2.6.1
 lifecycle-livedata-2.6.1 lifecycle-livedata-core-2.6.1 lifecycle-runtime-2.6.1 savedstate-1.2.1
 core-runtime-2.2.0 profileinstaller-1.3.0 startup-runtime-1.1.1 annotation-experimental-1.1.0
 core-1.6.0 glide-4.12.0 oss-android-sdk-2.9.21 asms-1.4.1"
args=(); pkgs=()
for l in $libs; do
  [ -d "$aars/$l" ] || { echo "missing $aars/$l" >&2; exit 1; }
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aars/$l/AndroidManifest.xml" | head -1)")
  [ -d "$aars/$l/res" ] || continue
  bash "$here/fixres.sh" "$aars/$l/res" "$t/fixed-res/$l"
  args+=(-S "$t/fixed-res/$l")
done
# the stand-ins' libraries keep their own R packages
pkgs+=(com.doris.media.picker com.bytedance.sdk.openadsdk)
mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$top/src/main/res" -S "$top/stubs/res" "${args[@]}" -A "$top/src/main/assets" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$t/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=com.jaldedex.ringtone.maker
P
