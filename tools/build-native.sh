#!/bin/sh
# build-native.sh JAVA_HOME OUT_DIR DIR...
# Builds one shared library per folder DIR/<name>/ (its *.c files) into OUT_DIR/lib<name>.so with
# gcc, for System.loadLibrary("<name>") on java.library.path (surefire's argLine names OUT_DIR).
set -e
JH=$1 OUT=$2; shift 2
mkdir -p "$OUT"
for base in "$@"; do
  [ -d "$base" ] || continue
  for d in "$base"/*/; do
    [ -d "$d" ] || continue
    name=$(basename "$d")
    gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o "$OUT/lib$name.so" "$d"*.c -lbz2
  done
done
echo "build-native: $(ls "$OUT" | wc -l) libraries"
