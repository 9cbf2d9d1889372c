#!/usr/bin/env bash
# Builds the stand-ins for the maker's native libraries (stubs/native/*.c) into shared libraries in
# OUT (one lib<name>.so per source file), for java.library.path of the tests and the start command.
# jni.h comes from the JDK that runs the build.
# usage: native-libs.sh STUBS_NATIVE_DIR OUT
set -euo pipefail
src=$1; out=$2
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$out"
for c in "$src"/*.c; do
  name=$(basename "$c" .c)
  so="$out/lib$name.so"
  if [ ! -f "$so" ] || [ "$c" -nt "$so" ]; then
    cc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$so" "$c"
  fi
done
