#!/usr/bin/env bash
# Builds every native stand-in (stubs/native/*/build.sh) for this machine into OUTDIR (tests: -Djava.library.path).
set -euo pipefail
for b in "$1"/stubs/native/*/build.sh; do bash "$b" "$2"; done
