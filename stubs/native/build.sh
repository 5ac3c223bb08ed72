#!/usr/bin/env bash
# Builds the stand-ins of the maker's missing native libraries (stubs/native/*.c) into
# target/native/lib<name>.so; surefire's java.library.path points there. $1: the JDK (for jni.h).
set -euo pipefail
mkdir -p target/native
for c in stubs/native/*.c; do
  gcc -shared -fPIC -O2 -I"$1/include" -I"$1/include/linux" -o "target/native/lib$(basename "$c" .c).so" "$c"
done
