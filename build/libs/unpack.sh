#!/bin/bash
# unpack.sh TARGET: each target/aar-files/NAME.aar to target/aars/NAME, its jars into target/classes
set -e
t=$1
mkdir -p "$t/aars" "$t/classes"
for f in "$t"/aar-files/*.aar; do
  n=$(basename "$f" .aar)
  [ "$t/aars/$n/.done" -nt "$f" ] && continue
  rm -rf "$t/aars/$n"; mkdir -p "$t/aars/$n"
  unzip -q -o "$f" -d "$t/aars/$n"
  for j in "$t/aars/$n"/classes.jar "$t/aars/$n"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$t/classes" -x 'META-INF/*'
  done
  touch "$t/aars/$n/.done"
done
