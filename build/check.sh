#!/usr/bin/env bash
# Quick compile check without Maven (for working on one area while others are unfinished):
#   build/check.sh [path-regex]   prints aapt's errors, then javac's errors in files matching the regex.
# Needs one `mvn compile` first (target/aars, target/classes with the AARs' classes, /tmp/cp.txt).
set -uo pipefail
cd "$(dirname "$0")/.."
pat=${1:-.}
W=$(mktemp -d /tmp/check.XXXX)
trap 'rm -rf "$W"' EXIT
mkdir -p $W/r $W/out
extra=()
for d in target/aar/info.hoang8f.android-segmented*/res target/aar/com.android.support.recyclerview-v7*/res; do extra+=(-S "$d"); done
if ! aapt package -f -m --auto-add-overlay -J $W/r -M src/main/AndroidManifest.xml -S src/main/res "${extra[@]}" \
   --extra-packages info.hoang8f.android.segmented:android.support.v7.recyclerview -I /usr/share/android-framework-res/framework-res.apk \
   -A src/main/assets -F $W/res.ap_ > $W/aapt.log 2>&1; then
  echo "AAPT FAILED:"; cat $W/aapt.log; exit 1
fi
CP=$(cat /tmp/cp.txt):target/classes
find src/main/java stubs $W/r -name '*.java' > $W/files
javac -nowarn -encoding UTF-8 -Xmaxerrs 100000 -d $W/out -cp "$CP" @$W/files > $W/javac.log 2>&1
total=$(grep -c ': error:' $W/javac.log)
echo "javac errors in all: $total"
awk -v pat="$pat" '/: error:/ {show = ($0 ~ pat)} show' $W/javac.log | head -400
