#!/usr/bin/env bash
# What the Android build tools would do, for Maven (generate-sources): unpacks the AARs that
# dependency:copy-dependencies left in target/aar, links the resources with Debian's aapt (R classes
# and target/resources.ap_), puts the AARs' classes on the class path, tells Robolectric where the
# manifest, assets and resource apk are, and compiles native-lib for this machine.
set -euo pipefail
java_home=$1
cd "$(dirname "$0")/.."
root=$PWD
t=target
rm -rf $t/aar/unpacked
mkdir -p $t/aar/unpacked $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/native

unpack() { # aar, classes folder
  local d=$t/aar/unpacked/$(basename "$1" .aar)
  unzip -qo "$1" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
  done
  return 0
}

res=() packages=()
for aar in $t/aar/main/*.aar; do
  unpack "$aar" $t/classes
  d=$t/aar/unpacked/$(basename "$aar" .aar)
  # the old support libraries are there for their classes only: their resources clash with androidx
  case $(basename "$aar") in com.android.support.*|android.arch.*) continue ;; esac
  [ -d "$d/res" ] || continue
  # aapt 1 cannot read the short <id name="x"/> form
  find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)" ?/>#<item type="id" name="\1"/>#g' {} +
  res+=(-S "$d/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
for aar in $t/aar/test/*.aar; do
  [ -f "$t/aar/main/$(basename "$aar")" ] || unpack "$aar" $t/test-classes
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  -F $t/resources.ap_ --extra-packages "$(IFS=:; echo "${packages[*]}")"

cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_resource_apk=$root/$t/resources.ap_
android_custom_package=com.solnebex.ringtoneforphone
PROPS

gcc -shared -fPIC -I"$java_home/include" -I"$java_home/include/linux" src/main/cpp/native-lib.c \
  -o $t/native/libnative-lib.so
