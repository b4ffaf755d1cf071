#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the classes of each AAR on the class path
# (target/classes), runs Debian's aapt over src/main/res (and the res/ of AARs whose code reads
# its own R); the app's resource table is aapt's net.dalveria.wbzy.R.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/aar $T/generated-sources/r
extra_res=()
extra_pkgs=()
for aar in $T/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    (cd "$dir" && jar xf "../../../$aar")
    [ -f "$dir/classes.jar" ] && (cd $T/classes && jar xf "../../$dir/classes.jar")
  fi
  # AARs whose code reads its own R (styleable attributes)
  case "$name" in
    info.hoang8f.android-segmented*)
      extra_res+=(-S "$dir/res"); extra_pkgs+=(info.hoang8f.android.segmented) ;;
    com.android.support.recyclerview-v7*)
      extra_res+=(-S "$dir/res"); extra_pkgs+=(android.support.v7.recyclerview) ;;
  esac
done
pkgs=$(IFS=:; echo "${extra_pkgs[*]:-}")
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${extra_res[@]}" ${pkgs:+--extra-packages $pkgs} \
  -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
