#!/usr/bin/env bash
# Stand-in build for the picker's native image library: build.sh OUTDIR compiles libWeldevikImageUtil.so
# for this machine into OUTDIR; tests load it through -Djava.library.path=OUTDIR.
set -euo pipefail
out=$1
java_home=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$out"
cc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
  -o "$out/libWeldevikImageUtil.so" "$(dirname "$0")/WeldevikImageUtil.c"
