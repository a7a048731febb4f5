#!/usr/bin/env bash
# Stand-in build for the native licence library: build.sh OUTDIR compiles libweldevik_licence.so (no key inside)
# for this machine (x86_64 or ARMv8) into OUTDIR; tests load it through -Djava.library.path=OUTDIR.
set -euo pipefail
out=$1
java_home=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$out"
cc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
  -o "$out/libweldevik_licence.so" "$(dirname "$0")/weldevik_licence.c"
