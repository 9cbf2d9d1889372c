#!/usr/bin/env bash
# Unpacks classes.jar and libs/*.jar of every AAR listed in target/aars.txt into target/classes.
set -euo pipefail
target="$1"
list="$target/aars.txt"
stamp="$target/aar-classes.stamp"
[ -f "$stamp" ] && [ "$stamp" -nt "$list" ] && exit 0
mkdir -p "$target/classes" "$target/aar-tmp"
tr ':' '\n' < "$list" | while read -r aar; do
  [ -n "$aar" ] || continue
  tmp="$target/aar-tmp/$(basename "$aar" .aar)"
  rm -rf "$tmp"; mkdir -p "$tmp"
  unzip -qo "$aar" 'classes.jar' 'libs/*.jar' -d "$tmp" 2>/dev/null || true
  for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/classes"; fi
  done
done
touch "$stamp"
