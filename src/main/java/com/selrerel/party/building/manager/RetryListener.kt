package com.selrerel.party.building.manager
