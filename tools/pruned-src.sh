#!/usr/bin/env bash
# Copies src/main/java to the compile tree, leaving out every file named in build/pending.txt
# (files that do not compile yet; one path a line, relative to src/main/java).
set -euo pipefail
root="$(cd "$(dirname "$0")/.." && pwd)"; dst="$1"; classes="$2"
# Classes left from an earlier build must not stand in for files that are pending now.
rm -rf "$dst" "$classes"; mkdir -p "$dst"
cd "$root/src/main/java"
find . -type f | sed 's|^\./||' | grep -vxF -f "$root/build/pending.txt" \
  | tar --verbatim-files-from -T - -cf - | tar -xf - -C "$dst"
